/*
 * Abstract cursor over a TreeNode, with enter, leave, getNode and seek left to subclasses.
 */
package app.tree.codec;

import app.util.CommonUtils;
import app.runtime.RuntimeSettings;

public abstract class TreeCursor
{
	public static final boolean plainToString;
	
	static {
        RuntimeSettings settings = CommonUtils.mInstance;
        plainToString = (settings != null?settings.getLogLevel():4) == 0;
    }
	
	public abstract boolean enter(TreeNode node);

	public abstract boolean leave(TreeNode node);

	public abstract TreeNode getNode();
	
	@Override
	public String toString()
	{
		// Only at log level 0 does toString dump the node, calling leave on it first; without
		// settings the level counts as 4.
		if (plainToString)
		{
			TreeNode treeNode = getNode();
			leave(treeNode);
			return treeNode.toString();
		}
		else
		{
			return getClass().getName() + "@" + Integer.toHexString(hashCode());
		}
	}

	public abstract TreeCursor seek(int child);
}
