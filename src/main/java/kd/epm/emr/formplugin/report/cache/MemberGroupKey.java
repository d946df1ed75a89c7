/*
 * Builds hashable grouping keys, either from chosen column indexes of a row or from a plain list
 * of values. Both kinds compare by their values. A one-element input gets a single-value key,
 * whose equality and hash are those of the value itself. Any other length gets a multi-value key
 * that compares position by position. Row-backed keys read the row on every call instead of
 * copying values.
 */
package kd.epm.emr.formplugin.report.cache;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.epm.epbs.business.olap.bean.Row;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 *
 * 分组Key值接口
 */
public abstract class MemberGroupKey implements Serializable {

	public abstract Object getValue(int index);

	/////////////////////////////////////////////////////////////

	public static MemberGroupKey create(int[] colIndexes, Row row) {
		Preconditions.checkNotNull(colIndexes);
		Preconditions.checkNotNull(row);
		// One index gives a single key. An empty or longer index array gives a multi key whose
		// size is the array length.
		if (colIndexes.length == 1) {
			return new SingleMemberGroupKey(colIndexes[0], row);
		}
		return new MultiMemberGroupKey(colIndexes, row);
	}

	public static MemberGroupKey create(List<Object> members) {
		Preconditions.checkNotNull(members);
		// Likewise, an empty list becomes a multi key of size 0, whose hash is 1.
		if (members.size() == 1) {
			return new SingleValueGroupKey(members.get(0));
		}
		return new MultiValueGroupKey(members);
	}

	/////////////////////////////////////////////////////////////

	private static abstract class AbstractSingleMemberGroupKey extends MemberGroupKey {
		protected abstract Object getValue();

		@Override
		public Object getValue(int index) {
			// Only position 0 exists; any other index throws IllegalArgumentException with a
			// localized message.
			if (index == 0) {
				return getValue();
			}
			throw new IllegalArgumentException(
					ResManager.loadKDString("维度编码异常", "MemberGroupKey_0", "epm-emr-formplugin", new Object[0]));
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			// Accepts any single key, so a row-backed key and a value-backed key holding equal
			// values are equal and collide in a map.
			if (!(o instanceof AbstractSingleMemberGroupKey))
				return false;

			AbstractSingleMemberGroupKey that = (AbstractSingleMemberGroupKey) o;

			Object thisValue = getValue();
			Object thatValue = that.getValue();
			if (thisValue == null) {
				return (thatValue == null);
			}
			return thisValue.equals(thatValue);
		}

		@Override
		public int hashCode() {
			Object thisValue = getValue();
			// A null value hashes to 0 and is equal only to another null-valued single key.
			return thisValue == null ? 0 : thisValue.hashCode();
		}

		@Override
		public String toString() {
			Object value = getValue();
			return value == null ? null : value.toString();
		}
	}

	private static final class SingleMemberGroupKey extends AbstractSingleMemberGroupKey {
		private int _colIndex;
		private Row _row;

		SingleMemberGroupKey(int colIndex, Row _row) {
			this._colIndex = colIndex;
			this._row = _row;
		}

		@Override
		protected Object getValue() {
			// Reads the row at each call, so the key reflects the row's current value rather than
			// a value captured at construction.
			return _row.getValue(_colIndex);
		}
	}

	private static final class SingleValueGroupKey extends AbstractSingleMemberGroupKey {
		private Object _value;

		SingleValueGroupKey(Object _value) {
			this._value = _value;
		}

		@Override
		protected Object getValue() {
			return _value;
		}
	}

	/////////////////////////////////////////////////////////////

	private static abstract class AbstractMultiMemberGroupKey extends MemberGroupKey {

		protected abstract int size();

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof AbstractMultiMemberGroupKey))
				return false;

			AbstractMultiMemberGroupKey that = (AbstractMultiMemberGroupKey) o;

			// Walks this key's positions in order; at each position a null is equal only to a
			// null, and any mismatch returns false at once.
			int size = size();
			for (int i = 0; i < size; i++) {
				Object thisValue = getValue(i);
				Object thatValue = that.getValue(i);

				if (thisValue == null) {
					if (thatValue != null) {
						return false;
					}
				} else {
					if (!thisValue.equals(thatValue)) {
						return false;
					}
				}
			}

			return true;
		}

		@Override
		public int hashCode() {
			// Uses the List.hashCode scheme. For values ["a", "b"]: 31*1 + 97 = 128, then 31*128 +
			// 98 = 4066.
			int result = 1;
			int size = size();
			for (int i = 0; i < size; i++) {
				Object thisValue = getValue(i);
				int singleValueHashCode = thisValue == null ? 0 : thisValue.hashCode();
				result = 31 * result + singleValueHashCode;
			}
			return result;
		}

		@Override
		public String toString() {
			// Appends every value in position order, including nulls.
			ToStringBuilder builder = new ToStringBuilder(this);
			int size = size();
			for (int i = 0; i < size; i++) {
				Object thisValue = getValue(i);
				builder.append(thisValue);
			}

			return builder.toString();
		}
	}

	private static final class MultiMemberGroupKey extends AbstractMultiMemberGroupKey {
		private int[] _colIndexes;
		private Row _row;

		MultiMemberGroupKey(int[] _colIndexes, Row _row) {
			this._colIndexes = _colIndexes;
			this._row = _row;
		}

		@Override
		protected int size() {
			return _colIndexes.length;
		}

		@Override
		public Object getValue(int index) {
			// Maps the key's position to the row column stored at that position of the index
			// array.
			return _row.getValue(_colIndexes[index]);
		}
	}

	private static final class MultiValueGroupKey extends AbstractMultiMemberGroupKey {
		private List<Object> _values;

		MultiValueGroupKey(List<Object> _values) {
			this._values = _values;
		}

		@Override
		protected int size() {
			return _values.size();
		}

		@Override
		public Object getValue(int index) {
			return _values.get(index);
		}
	}
}
