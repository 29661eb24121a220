package com.pelnovel.winecard.common.core;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * The Application under Robolectric, which uses "Test" + the manifest's Application class when the test class
 * path has one. Before any app code runs it starts the stub server that answers the app's unchanged URLs (once
 * per JVM), initialises Firebase for this Application (FirebaseApp would otherwise keep the app of the previous
 * test), and creates the manifest's content providers (Picasso's, Firebase's), as Android does before
 * Application.onCreate and Robolectric does not.
 */
public class TestAppController extends AppController {

	@Override
	public void onCreate() {
		try {
			// Before super.onCreate, so requests the app makes while starting find the server up.
			StubServer.ensureStarted();
			FirebaseApp.clearInstancesForTest();
			FirebaseApp.initializeApp(this);
			// Driven by the manifest, so any provider declared there is created too; a provider
			// class missing from the class path stops start-up.
			for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
				Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
			}
		} catch (Exception e) {
			// Wrapped as unchecked, because onCreate cannot throw checked exceptions.
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
