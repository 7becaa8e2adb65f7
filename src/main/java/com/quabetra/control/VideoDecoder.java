/*
 * Wraps static native decoding calls from a shared library that is loaded when the class
 * initializes.
 */
package com.quabetra.control;

import java.io.Serializable;

public class VideoDecoder implements Serializable{
	private static final long serialVersionUID = 6230371081791053626L;
	static {
		// A missing library throws UnsatisfiedLinkError, which leaves the class unusable.
		System.loadLibrary("xg_VideoDecoder_A");
	}
	
	public static native int Sys_H264Init();

	public static native int Sys_H264Release();

	public static native int Sys_H264Decode(byte[] input, int size, byte[] output);

	public static native int[] Sys_H264DecodeWH(byte[] input, int size, int[] output);

}
