/*
 * Tree-codec bean holding one byte value in the field string, stored as child 1 of its node. enter
 * reads that child, first climbing to the ancestor whose tag equals tagId when the given node's
 * tag is higher. leave writes the value back, and getNode creates an empty node carrying tagId.
 * seek acts as a factory that returns a new StringBean only for this bean's own tag.
 */
package app.share.bean;

import app.tree.codec.ByteData;
import app.tree.codec.TreeElement;
import app.tree.codec.TreeBase;
import app.tree.codec.TreeCursor;
import app.tree.codec.TreeNode;

public class StringBean extends TreeBase {
    public ByteData string;
	public final int tagId=computeTag(1,419844993);
	@Override
	public boolean enter(TreeNode node) {
		// A null node succeeds without changing string.
		if(node==null){
			return true;
		}
		// walk up to the node that carries this bean's tag
		if (node.tag > tagId) {
			while (true) {
				node = node.parent;
				if (node == null) {
					// No ancestor carries tagId, so reading fails and string keeps its old value.
					return false;
				}
				if (node.tag == tagId) {
					break;
				}
			}
		}
        TreeElement element=node.find(1);
        byte[] valueBytes=null;
        if(element!=null) {
            valueBytes=element.valueBytes();
        }
        // A missing child or null bytes sets string to null, and leave then writes nothing.
        this.string=(valueBytes!=null ? ByteData.fromBytes(valueBytes) : null);
		return true;
	}
	@Override
	public boolean leave(TreeNode node) {
        if(this.string!=null){
            // Labels are filled only when plainToString is set; otherwise they are empty.
            String name=TreeCursor.plainToString?"string":"";
            ByteData string=this.string;
            TreeElement element=node.find(1);
            // An existing child 1 is overwritten in place with the same tag and ids a new element
            // gets, so no duplicate child is added.
            if(element==null){
                node.addChild(new TreeElement(1,name,1,12,string));
            }else{
                element.tag=12;
                element.mLabel=1;
                element.mId=1;
                element.name=name;
                element.mValue=string;
            }
        }

        return true;
	}
	@Override
	public TreeNode getNode() {
		return new TreeNode(0,TreeCursor.plainToString?"StringBean":"",1,tagId);
	}
	@Override
	public TreeCursor seek(int tag) {
		boolean mismatch;
		TreeCursor result;
        // Accepts only a tag whose (tag - 100) top byte is exactly 1 and which equals tagId;
        // any other tag gives null.
        int kind = tag - 100 >> 24 & 0xFF;
		mismatch=false;
		result=null;
		while(true){
			// The loop body runs once; a top byte above 1 returns null straight away.
			if(kind>1)return result;
			if(kind!=1){
				mismatch=true;
			}
			if(tag!=tagId){
				mismatch=true;
			}
			if(mismatch)return result;
			return new StringBean();
		}
	}
}
