/*
 * Holds one process-wide instance with three maps, for menus, departments and dictionary entries,
 * each keyed by tenant code according to the field notes. The maps start null and are replaced
 * whole through the setters; nothing here synchronizes access.
 */
package com.evtetec.util.tree.memory;

import java.io.Serializable;
import java.util.Map;

/**
 * 内存树的持有者(单例)：按租户编码存放的菜单、部门、字典树，由 {@link MemoryTreeLoader} 加载。
 */
public class MemoryTree implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static final MemoryTree INSTANCE = new MemoryTree();

	private Map menuMapTree;  //菜单树，租户编码 -> Tree
	private Map deptMapTree;  //部门树，租户编码 -> Tree
	private Map dictMapTree;  //字典树，租户编码 -> Tree

	private MemoryTree() {
	}

	public static MemoryTree getInstance() {
		return INSTANCE;
	}

	public Map getMenuMapTree() {
		return menuMapTree;
	}

	public void setMenuMapTree(Map menuMapTree) {
		this.menuMapTree = menuMapTree;
	}

	public Map getDeptMapTree() {
		return deptMapTree;
	}

	public void setDeptMapTree(Map deptMapTree) {
		this.deptMapTree = deptMapTree;
	}

	public Map getDictMapTree() {
		return dictMapTree;
	}

	public void setDictMapTree(Map dictMapTree) {
		this.dictMapTree = dictMapTree;
	}
}
