/*
 * Immutable serializable pair of a group index and a position, equal when both match. hashCode
 * XORs them, so (1,2) and (2,1) share hash 3 yet are unequal.
 */
package core.util;

import java.io.Serializable;

public class GroupPosition implements Serializable {

	public static final long serialVersionUID = 1L;

	public final int groupIndex;

	public final int pos;

	public GroupPosition(int groupIndex, int pos) {

		this.groupIndex = groupIndex;

		this.pos = pos;

	}

	@Override
	public boolean equals(Object o) {

		if (o == this) {

			return true;

		}

		if (o == null) {

			return false;

		}

		if (!(o instanceof GroupPosition)) {

			return false;

		}

		GroupPosition other = (GroupPosition) o;

		return pos == other.pos && groupIndex == other.groupIndex;

	}

	public int groupIndex() {

		return groupIndex;

	}

	@Override
	public int hashCode() {

		return pos ^ groupIndex;

	}

	public int pos() {

		return pos;

	}

}
