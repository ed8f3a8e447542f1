package com.evrirex.xinridemo;

import com.evrirex.xinridemo.standin.SmsServiceStandin;
import com.evrirex.xinridemo.standin.WebServiceStandin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app under Robolectric with org.apache.http left to the app's own httpclient (android-all
 * keeps a few old classes of that package, which the Cloopen SDK cannot use). Starts the web-service
 * and SMS stand-ins once per JVM, points Urlserver (system property xinridemo.server) at the former
 * before any app class loads, and shares the stand-ins' classes with the tests.
 */
public class AppTestRunner extends RobolectricTestRunner {
	static {
		try {
			System.setProperty("xinridemo.server", WebServiceStandin.start());
		} catch (Exception e) {
			throw new IllegalStateException("web-service stand-in failed to start", e);
		}
		try {
			SmsServiceStandin.start();
		} catch (Exception e) {
			System.err.println("SMS stand-in not started (SMS codes will not arrive): " + e);
		}
	}

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.doNotAcquirePackage("com.evrirex.xinridemo.standin")
				.build();
	}
}
