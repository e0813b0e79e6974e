/*
 * Tree-codec bean holding a list of StringBean items stored under child 1 of its node. enter
 * climbs to the node with tagId if needed, clears the list, and rebuilds it with one entry per
 * child of the list node, decoding each entry through StringBean.seek and enter. leave writes each
 * entry back through setChildFrom, and getNode builds an empty node with tagId. seek returns a new
 * StringListBean only for this bean's own tag.
 */
package app.share.bean;

import app.tree.codec.TreeElement;
import app.tree.codec.TreeBase;
import app.tree.codec.TreeCursor;
import app.tree.codec.TreeNode;

import java.util.ArrayList;
import java.util.Iterator;

public class StringListBean extends TreeBase {
	public ArrayList<StringBean> strings=new ArrayList();
	public final int tagId=computeTag(1,-1068586817);
	@Override
	public boolean enter(TreeNode node) {
		if(node==null){
			return true;
		}
		// walk up to the node that carries this bean's tag
		if(node.tag>tagId){
			do{
				node=node.parent;
				if(node==null) {
					return false;
				}
			}while(node.tag!=tagId);
		}
		// Clearing first stops a repeated enter from appending to earlier contents.
		this.strings.clear();
        TreeElement element=node.find(1);
        // If child 1 is missing or is not a TreeNode, the count is 0 and the list stays empty.
        int count=element!=null&&element instanceof TreeNode?((TreeNode)element).size():0;
		for(int j=0;j<count;j++){
			TreeCursor factory=new StringBean();
			TreeCursor bean=null;
			TreeNode listNode=(TreeNode)node.find(1);
			TreeNode itemNode=(TreeNode)(listNode!=null?listNode.get(j):null);
			if(itemNode!=null){
				// only read an item that carries at least one value
				boolean hasValue=false;
				Iterator<TreeElement> iterator=itemNode.children.iterator();
				while(iterator.hasNext()){
					TreeElement child=iterator.next();
					if(child!=null&&child.hasValue()){
						hasValue=true;
						break;
					}
				}
				// Items with no valued child, or whose tag seek rejects, are added as null,
				// keeping list positions aligned with child indexes; three children with an empty
				// middle one give [bean, null, bean].
				if(hasValue){
					bean=factory.seek(itemNode.tag);
					if(bean!=null){
						// enter's result is ignored, so a bean is added even if its enter returned
						// false.
						bean.enter(itemNode);
					}
				}
			}
			strings.add((StringBean)bean);
		}
		return true;
	}
	@Override
	public TreeNode getNode() {
		return new TreeNode(0,TreeCursor.plainToString?"StringListBean":"",1,tagId);
	}
	@Override
	public boolean leave(TreeNode node) {
		if(strings==null) return true;
		for(StringBean child:strings){
			// Each entry, null ones included, goes to setChildFrom under child id 1, labelled
			// "strings" only when plainToString is set.
			node.setChildFrom(1,TreeCursor.plainToString?"strings":"",child);
		}
		return true;
	}
    public ArrayList<StringBean> getStrings(){
        return strings;
    }
	@Override
	public TreeCursor seek(int tag) {
		boolean mismatch=false;
		TreeCursor result=null;
        int kind=tag-100>>24&0xff;
		// A top byte above 1 skips the checks and returns null.
		if(kind<=1){
			if(kind!=1){
				mismatch=true;
			}
			if(tag!=tagId){
				mismatch=true;
			}
			if(!mismatch) {
				result = new StringListBean();
			}
			else result=null;
		}
		return result;
	}
}
