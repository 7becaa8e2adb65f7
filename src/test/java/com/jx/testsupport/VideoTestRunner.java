package com.jx.testsupport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for tests that play video. The JVM lets one class loader at a time load a
 * native library, and every Robolectric sandbox has its own class loader; this runner leaves
 * com.quabetra.control.VideoDecoder to the JVM's class loader, so xg_VideoDecoder_A is loaded once
 * and shared by every sandbox and plain JUnit test.
 */
public class VideoTestRunner extends RobolectricTestRunner {
	public VideoTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("com.quabetra.control.VideoDecoder").build();
	}
}
