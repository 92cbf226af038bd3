package com.example.shandi;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/**
 * Robolectric, with the backend stand-in loaded once outside the app's sandboxes, like a real server;
 * after each test no API request may have gone over plain http.
 */
public class AppRunner extends RobolectricTestRunner {

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").build();
	}

	@Override
	protected Statement methodBlock(FrameworkMethod method) {
		final Statement test = super.methodBlock(method);
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				test.evaluate();
				assertEquals("API requests in cleartext", "[]", StubServer.state().plain.toString());
			}
		};
	}
}
