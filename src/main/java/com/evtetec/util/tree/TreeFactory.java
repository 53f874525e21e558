package com.evtetec.util.tree;

import java.util.List;

/**
 * 树的工厂类：由节点列表构造树。
 */
public class TreeFactory {

	private TreeFactory() {
	}

	/**
	 * 由所有节点构造树，根节点的ID为 {@link Tree#ROOT_NODE_ID}。
	 * @param allNodes List 节点(Node)列表
	 * @return Tree
	 */
	public static Tree buildTree(List allNodes) {
		Tree tree = new Tree();
		tree.init(allNodes);
		return tree;
	}
}
