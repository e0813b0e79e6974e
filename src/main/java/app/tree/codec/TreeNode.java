/*
 * Tree node whose children list is indexed by child id, padded with null slots for ids not
 * present. Decoders build trees with addChild and link group members through parent; setChild and
 * setChildFrom place an element inside a sub-node created on demand, and clone and copy duplicate
 * the whole subtree.
 */
package app.tree.codec;

import app.util.CommonUtils;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class TreeNode extends TreeElement
{

    /**
     * Slot i holds the child with id i, or null.
     */
    public ArrayList<TreeElement> children = null;
    public TreeNode parent = null;
    public boolean dirty = false;
    /**
     * Starting capacity of sub-nodes created by setChild.
     */
    public static int defaultChildCapacity = 16;


    static {
        try {
            byte bTrailerByte[] = "".getBytes("utf-8");
            new ByteData(bTrailerByte);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public TreeNode(int id, Object description, int elementTypeId, int valueType) {
        this(id, description, elementTypeId, valueType, 10);
    }
    public TreeNode(int id, Object description, int elementTypeId, int valueType, int capacity) {
        super(id, description, null, elementTypeId, valueType, null);

        children = new ArrayList<TreeElement>(capacity);
    }

    @Override
    public Object clone()
    {
        // The copy gets value type 50 whatever this node's type was; children are copied one by
        // one with null slots kept so ids still match indexes, and the parent link is not copied.
        TreeNode tree =  new TreeNode(mId, getDescriptor(), getLabel(), 50);
        tree.mChildSequence = this.getChildSequence();

        //Children clone
        ArrayList<TreeElement> cNTree = new ArrayList<TreeElement>();

        for (TreeElement e : children) {
            TreeElement c = null;

            if(e != null) {
                c = e.copy();
            }

            cNTree.add(c);
        }
        tree.children = cNTree;

        return tree;
    }

    @Override
    public TreeElement copy()
    {
        TreeNode tree =  new TreeNode(mId, getDescriptor(), mLabel, 50);
        tree.mChildSequence = this.mChildSequence;

        //Children clone
        ArrayList<TreeElement> cNTree = new ArrayList<TreeElement>();

        for (TreeElement e : children) {
            TreeElement c = null;

            if(e != null) {
                c = e.copy();
            }

            cNTree.add(c);
        }
        tree.children = cNTree;

        return tree;
    }

    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        CommonUtils.dumpStruct(this, buffer, "", false);

        return buffer.toString();
    }

	@Override
	public boolean hasValue()
	{
		// True as soon as any non-null child reports a value, searching nested nodes recursively;
		// no children gives false.
		for (TreeElement e : children)
		{
			if (e != null)
			{
				if (e.hasValue())
				{
					return true;
				}
			}
		}
		return false;
	}


    /**
     * Stores the node at the index of its id, padding with nulls up to it.
     */
    public void addChild(TreeElement node)
    {
        // Example: on an empty list id 3 pads slots 0 to 2 with null and appends at 3; a later id
        // 1 replaces slot 1; id 0 or below is always appended at the end, so it lands in slot 0
        // only when the list is empty.
        int id = node.mId;
        TreeElement lNode = null;

        int bCount = children.size();

        for (int i = bCount; i < id; i++) {
            children.add(lNode);
        }

        int vCount = children.size();
        if ((id < 1) || (id >= vCount)) {
            children.add(node);
        } else {
            children.set(id, node);
        }
    }

    public int size()
    {
        return children.size();
    }

    public TreeElement get(int index)
    {

        // Indexes at or past the end give null rather than an exception.
        if (children.size() > index)
        {
            return children.get(index);
        }
        return null;
    }

    public TreeElement find(int index)
    {
        if (children.size() > index)
        {
            return children.get(index);
        }
        return null;
    }

    public void setChildFrom(int index, String groupName, TreeCursor srcCursor)
    {
        // A null cursor stores a placeholder node with id 0 and description "null".
        if (srcCursor == null)
        {
            TreeNode k = new TreeNode(0,"null", 1, 0);
            setChild(index, groupName, k);
        }
        else
        {
            TreeNode tree = srcCursor.getNode();
            srcCursor.leave(tree);
            setChild(index, groupName, tree);
        }
    }
    public void setChild(int id, String groupName, TreeElement c)
    {
        // A null element is ignored. Otherwise the sub-node at slot id is reused or created with
        // type 51 and groupName as description, and c goes into it at its own id.
        if (c != null)
        {
            TreeNode assigneeNode = (TreeNode)find(id);
            if (assigneeNode == null)
            {
                assigneeNode = new TreeNode(id, groupName, 3, 51,defaultChildCapacity);
                addChild(assigneeNode);
            }
            assigneeNode.addChild(c);
        }
    }
}
