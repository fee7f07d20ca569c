/*
 * Serializable description of one home-screen module: the class to open, a title and an icon name.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * 首页模块，来自assets/ModuleList.xml。icon是drawable名。
 */
public class ModuleInfo implements Serializable {
	private String moduleClass;
	private String moduleTitle;
	/**
	 * The icon is stored as a name, not a resource id, so it must be resolved before drawing;
	 * Resources.getIdentifier returns 0 for a name it does not know.
	 */
	private String moduleIcon;

	public String getModuleClass() {
		return moduleClass;
	}

	public void setModuleClass(String moduleClass) {
		this.moduleClass = moduleClass;
	}

	public String getModuleTitle() {
		return moduleTitle;
	}

	public void setModuleTitle(String moduleTitle) {
		this.moduleTitle = moduleTitle;
	}

	public String getModuleIcon() {
		return moduleIcon;
	}

	public void setModuleIcon(String moduleIcon) {
		this.moduleIcon = moduleIcon;
	}
}
