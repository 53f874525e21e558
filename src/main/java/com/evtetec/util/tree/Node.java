/*
 * Provides the shared tree-node structure: an id and parent id for linking, a direct parent
 * reference and a mutable child list, with subclasses supplying the display name. addChild and
 * removeChild keep the child's parent pointer in step with the list. setParent and the list
 * returned by getChildren each change only one side.
 */
package com.evtetec.util.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 树节点的基类：节点ID、父节点ID、父节点和子节点列表。
 * 菜单、部门、字典等树节点对象继承此类。
 */
public abstract class Node implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;          //节点ID
	private String parentId;    //父节点ID
	private Node parent;        //父节点
	/**
	 * Created eagerly, so getChildren never returns null. The raw list accepts duplicates, so
	 * adding the same child twice stores it twice.
	 */
	private List children = new ArrayList();  //子节点列表

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	/**
	 * 返回子节点列表，无子节点时为空列表。
	 * @return List
	 */
	public List getChildren() {
		// Returns the live list, not a copy. Adding through it skips the parent update that
		// addChild performs.
		return children;
	}

	/**
	 * 添加子节点，并将子节点的父节点指向当前节点。
	 * @param child Node
	 */
	public void addChild(Node child) {
		children.add(child);
		child.setParent(this);
	}

	/**
	 * 删除子节点，并断开其与当前节点的父子关系。
	 * @param child Node
	 * @return boolean 是否存在并已删除
	 */
	public boolean removeChild(Node child) {
		// remove compares with equals and drops only the first matching entry.
		boolean isOk = children.remove(child);
		if (isOk) {
			child.setParent(null);
		}
		return isOk;
	}

	/**
	 * 返回当前节点下所有子孙节点的数量。
	 * @return int
	 */
	public int getSubCount() {
		int count = children.size();
		for (int i = 0, len = children.size(); i < len; i++) {
			// Recursion counts every descendant. A root with two children, one of which has three
			// children of its own, gives 2 + 3 = 5.
			count += ((Node) children.get(i)).getSubCount();
		}
		return count;
	}

	/**
	 * 返回节点的显示名称。
	 * @return String
	 */
	public abstract String getNodeName();
}
