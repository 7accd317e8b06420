package com.pelvitec.i.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Creates fragments from their class through the no-argument constructor, with the given bundle
 * as arguments.
 */
public class FragmentFactory {
	private static FragmentFactory instance;

	public static FragmentFactory getInstance() {
		if (instance == null) {
			instance = new FragmentFactory();
		}
		return instance;
	}

	/**
	 * The bundle is set even when null, so each fragment's readArguments runs before onCreate.
	 */
	public <T extends Fragment> T createFragment(Class<T> clazz, Bundle args) {
		try {
			// This needs a public no-argument constructor.
			T fragment = clazz.newInstance();
			fragment.setArguments(args);
			return fragment;
		} catch (Exception e) {
			// Any failure becomes an unchecked exception that names the class.
			throw new RuntimeException("can not create fragment " + clazz.getName(), e);
		}
	}

	/**
	 * Same as createFragment.
	 */
	public <T extends Fragment> T newFragment(Class<T> clazz, Bundle args) {
		return createFragment(clazz, args);
	}

	/**
	 * Same as createFragment.
	 */
	public <T extends Fragment> T create(Class<T> clazz, Bundle args) {
		return createFragment(clazz, args);
	}
}
