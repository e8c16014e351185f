/*
 * Carries a pooled ByteArray as Externalizable data: writeExternal emits an int length and that
 * many bytes, and readExternal reads them back into a ByteArray from ByteArray.get. Wrappers
 * handed out by get return to a shared free list on release, while those filled by deserialization
 * are never pooled.
 */
package com.soldarex.rmi.iiop;

import com.soldarex.util.ByteArray;

/*
 * Externalizable wrapper around a ByteArray buffer. Wrappers not
 * created by deserialization are recycled through a free list.
 */
class SimpleStringWrapper implements java.io.Externalizable {
	public SimpleStringWrapper() {}

	byte[] data;
	ByteArray array;

	SimpleStringWrapper(ByteArray b) {
		this.array = b;
		this.data = b.getArray();
	}

	SimpleStringWrapper next;

	private boolean systemAllocated;

	private static SimpleStringWrapper freeList;

	/**
	 * Pops a recycled wrapper when one is free, otherwise allocates; release pushes it back.
	 */
	static synchronized SimpleStringWrapper get(ByteArray b) {
		SimpleStringWrapper ssw;
		if (freeList != null) {
			ssw = freeList;
			freeList = ssw.next;
			ssw.array = b;
			ssw.data = b.getArray();
		} else {
			ssw = new SimpleStringWrapper(b);
		}
		return ssw;
	}

	public void readExternal(java.io.ObjectInput oi)
	throws java.io.IOException {
		systemAllocated = true;
		int len = oi.readInt();
		byte[] bytes = readBytes(oi, len);
		this.array = ByteArray.get(len);
		this.data = this.array.getArray();
		System.arraycopy(bytes, 0, data, 0, len);
	}

	private static byte[] readBytes(java.io.ObjectInput oi, int length)
	throws java.io.IOException {
		if (length < 0)
			throw new java.io.StreamCorruptedException();
		byte[] buf = new byte[Math.min(length, 8192)];
		int off = 0;
		while (true) {
			oi.readFully(buf, off, buf.length - off);
			off = buf.length;
			if (off == length)
				return buf;
			byte[] grown = new byte[(int)Math.min((long)length, 2L * off)];
			System.arraycopy(buf, 0, grown, 0, off);
			buf = grown;
		}
	}

	void release() {
		// Returns the buffer to its pool and drops both references so a recycled wrapper keeps no
		// stale data.
		if (this.array != null) {
			this.array.release();
			this.array = null;
			this.data = null;
		}

		if (!systemAllocated) {
			synchronized(SimpleStringWrapper.class) {
				this.next = freeList;
				freeList = this;
			}
		}
	}

	public void writeExternal(java.io.ObjectOutput oo)
	throws java.io.IOException {
		int len = this.array.length();
		oo.writeInt(len);
		oo.write(this.data,0,len);
	}

}
