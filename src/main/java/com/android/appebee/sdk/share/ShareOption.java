/*
 * Holds one share-list entry: an icon, a display name and, for an installed app, its package and
 * class names. The four-argument constructor always yields a UserApp entry.
 */
package com.android.appebee.sdk.share;

import android.graphics.drawable.Drawable;

class ShareOption {
	public enum Type {
		OCP, UserApp
	}

	private Type _type;
	private String _packageClassName;
	private String _name;
	private Drawable _icon;
	private String _packageName;

	public ShareOption(Drawable icon, String name, String packageClassName,
			String packageName) {
		_icon = icon;
		_name = name;
		_packageClassName = packageClassName;
		_packageName = packageName;
		_type = Type.UserApp;
	}

	/**
	 * For OCP the name is a fixed label; for UserApp the name and both package fields are left
	 * null.
	 */
	public ShareOption(Drawable icon, Type type) {
		if (type == Type.OCP)
			_name = "One Click Promotion";
		else if (type != Type.UserApp)
			_name = type.toString();

		_type = type;
		_icon = icon;
	}

	public String getName() {
		return _name;
	}

	public String getPackageName() {
		return _packageName;
	}

	public String getPackageClassName() {
		return _packageClassName;
	}

	public Drawable getIcon() {
		return _icon;
	}

	public Type getType() {
		return _type;
	}

}
