/*
 * Keeps a first-in, first-out queue of byte buffers, each paired with a length. Producers append
 * with InsertOneBuff, and consumers take the oldest entry with ReadOneBuff. Every method
 * synchronizes on the instance, so inserting and reading can happen on different threads.
 */
package com.jx.video.core;

import java.util.ArrayList;

public class BuffArray {

	public static class BuffInfo {
		private byte[] m_buff = null;
		/**
		 * Number of meaningful bytes in m_buff, kept separately from the array length.
		 */
		private int m_len = 0;
		public byte[] getBuff() {
			return m_buff;
		}
		public int getLen() {
			return m_len;
		}
		public void setBuff(byte[] buff) {
			this.m_buff = buff;
		}
		public void setLen(int len) {
			this.m_len = len;
		}
	}

	private ArrayList<BuffInfo> m_buffArray = null;

	public BuffArray() {
		m_buffArray = new ArrayList<BuffInfo>();
	}

	public void Clear() {
		synchronized (this){
			m_buffArray.clear(); 
		}
	}

	public BuffInfo ReadOneBuff() {
		synchronized (this){
			BuffInfo _BuffInfo  = null;
			if (m_buffArray.size() > 0) {
				_BuffInfo = m_buffArray.get(0);
				// Removing index 0 shifts the remaining entries forward, so the next call returns
				// the next-oldest buffer. An empty queue yields null.
				m_buffArray.remove(0);
			}
			return _BuffInfo;
		}
	}

	public int GetSize() {
		synchronized (this){
			return m_buffArray.size();
		}
	}

	public void InsertOneBuff(BuffInfo buff) {
		synchronized (this){
			m_buffArray.add(buff);
		}
	}
}
