/*
 * Builds and edits an in-memory tree of Node objects, using a map from id to node plus the parent
 * and child links held in each node. init fills the map in one pass, links each node to the parent
 * named by its parentId in a second pass, then picks the root by id. getNode, addNode and
 * removeNode keep the map and the links in step, and getAllNodes walks the child links
 * depth-first. The clipTree methods prune the tree by cutting unwanted nodes from their parents
 * and then swapping in a smaller map. init has to run before any other method, because mapAllNodes
 * stays null until then.
 */
package com.evtetec.util.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * 树结构，存放树的相关信息和完成树的相关操作。
 *
 */
public class Tree implements Serializable{

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(Tree.class);

	//根节点的ID字符串
	public static final String ROOT_NODE_ID = "root_node_id";

	/**
	 * Keyed by node id. After a clip it holds only the kept nodes.
	 */
	private Map mapAllNodes;  //所有的节点的Map
	private Node rootNode;    //根节点

	Tree() {
	}

	void init(List allNodes) {
		init(allNodes,ROOT_NODE_ID);
	}

	void init(List allNodes, String rootNodeId) {
		// An empty map is still set, so later lookups return null instead of throwing, and
		// rootNode stays null.
		if (allNodes == null || allNodes.isEmpty()) {
			mapAllNodes = new HashMap(0);
			logger.error("Failed to build tree: the node list is empty.");
			return;
		}
		if (rootNodeId == null) {
			rootNodeId = ROOT_NODE_ID;
		}
		//所有的节点的Map
		mapAllNodes = new HashMap(allNodes.size());
		// All nodes are indexed before any linking, so a child listed before its parent still
		// finds it in the second pass.
		Iterator it = allNodes.iterator();
		Node node;
		while (it.hasNext()) {
			node = (Node) it.next();
			// If two nodes share an id, the later one takes the map entry, but the second pass
			// still attaches both to parents.
			mapAllNodes.put(node.getId(), node);
		}

		Node parent;
		it = allNodes.iterator();
		//为所有能找到父节点的节点挂接到父节点下
		while (it.hasNext()) {
			node =  (Node) it.next();

			// getNode returns null for a null or blank parentId and logs an error for an unknown
			// one; such nodes stay unattached.
			parent = getNode(node.getParentId());
			if (parent != null) {
				parent.addChild(node);
			}
		}

		//根节点初始化
		rootNode = getNode(rootNodeId);
		// Clearing the parent links makes removeNode treat the root as parentless and stops
		// getAllParentNodes from climbing above it.
		if (rootNode != null) {
			rootNode.setParent(null);
			rootNode.setParentId(null);
		} else {
			logger.error("Not exist root node that its id is '" + rootNodeId+"'.");
		}
	}

	/**
	 * 返回树的根节点对象。
	 * @return
	 */
	public Node getRootNode() {
		return rootNode;
	}

	/**
	 * 依据指定的节点(Node)ID，返回指定的节点对象，若无则返回null。
	 * @param id
	 * @return
	 */
	public Node getNode(String id) {
		// Blank ids give null without logging. Ids are trimmed, so " a " finds the node stored
		// under "a".
		if (id == null || id.trim().length() == 0) {
			return null;
		}
		id = id.trim();
		Object obj = mapAllNodes.get(id);
		if (obj != null) {
			return (Node) obj;
		} else {
			logger.error("Can't get the node by id: " + id);
			return null;
		}
	}

	/**
	 * 给节点树添加一个节点。若已经存在跟参数中的ID一样的节点，则什么也不做，
	 * 不仅仅是添加该节点，若节点包含子节点
	 * (即“@return List getChildren()”不为空)，则递归调用该方法，添加完节点以及
	 * 其所有子节点。
	 * @param node Node
	 */
	public void addNode(Node node) {
		if (node == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("node is null.");
			}
			return;
		}
		String id = node.getId();
		// A duplicate id skips the whole call, its children included.
		Object n = mapAllNodes.get(id);
		if (n != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Can't allow to repeat put the node into the tree. id: " + id);
			}
			return;
		}
		String pid = node.getParentId();
		// A node whose parent is not in the map yet is dropped with an error, and none of its
		// children are added.
		Node parentNode = (Node) mapAllNodes.get(pid);
		if (parentNode != null) {
			//父节点能找得到
			parentNode.addChild(node);
			// The node is put in the map before its children are walked, so each child's parentId
			// lookup finds it.
			mapAllNodes.put(id, node);
			//若节点包含子节点，则递归添加
			if (!node.getChildren().isEmpty()) {
				List children = node.getChildren();
				Node sub;
				int len = children.size();
				for (int i = 0; i < len; i++) {
					sub = (Node) children.get(i);
					addNode(sub);
				}
			}
		} else {
			logger.error("Can't get the parentNode from the tree. parentId: " + pid);
		}
	}

	/**
	 * 从节点树中删除节点，若所删除的节点包含子节点，则递归删除。
	 * @param nodeId String
	 */
	public Node removeNode(String nodeId) {
		if (nodeId == null) {
			return null;
		}
		Node node = getNode(nodeId);
		if (node == null) {
			return node;
		}
		return removeNode(node);
	}

	/**
	 * 从节点树中删除节点，若所删除的节点包含子节点，则递归删除。
	 * @param node Node
	 */
	public Node  removeNode(Node node) {
		if (node == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("node is null.");
			}
			return  node;
		}
		String id = node.getId();
		if (id == null) {
			logger.error("The node's id is null.");
			return node;
		}
		// The node is looked up again by id, so the stored instance is removed even when the
		// argument is a different object with the same id.
		Object n = getNode(id);
		if (n == null) {
		  return node;
		}
		Node inNode = (Node) n;
		String pid = inNode.getParentId();
		// A node with no parentId, such as the root after init, is only taken out of the map; no
		// parent's child list changes.
		if (pid == null) {
			removeSelfAndSubNode(inNode);
			return inNode;
		}
		Node parentNode = getNode(pid);
		if (parentNode != null) {
			// The node is unlinked from its parent first, then it and all its descendants leave
			// the map. The subtree keeps its own links, so the returned node still carries its
			// children.
			boolean isOk = parentNode.removeChild(inNode);
			removeSelfAndSubNode(inNode);
			if (isOk) {
				if (logger.isDebugEnabled()) {
					logger.debug("parentNode.removeChild: "+isOk+", tree.remove: id: "+inNode.getId()
							+" text: "+inNode.getNodeName());
				}
			}
		} else {
			// If the parent id is not in the map, the node stays in the map and is still returned.
			logger.error("Can't get the parentNode by parentId: " + pid);
		}
		return  inNode;
	}

	public List getAllNodes() {
		return getAllNodes(getRootNode());
	}

	/**
	 * 返回树中所有的节点集合。<br>
	 * 若参数“node”为null，输出错误信息，并返回null。
	 * @param node Node
	 * @return List
	 */
	public List getAllNodes(Node node) {
		if (node == null) {
			logger.error("the parameter node is null.");
			return null;
		}
		// getSubCount is used only as the initial capacity.
		List lstNodes = new ArrayList(node.getSubCount());
		Stack s = new Stack();
		s.push(node);
		Node n,sn;
		// Children are pushed last to first, so the first child pops next and the walk is
		// pre-order. For root R with children A and B, where A has child C, the list is R, A, C,
		// B.
		while (!s.empty()) {
			n = (Node)s.pop();
			lstNodes.add(n);
			List children = n.getChildren();
			if (children != null) {
				for (int i=children.size()-1; i>=0; i--) {
					sn = (Node)children.get(i);
					s.push(sn);
				}
			}
		}
		return lstNodes;
	}

	/**
	 *以指定的中间节点为根节点裁剪当前树，并以指定的中间节点和其从属子节点构造成一颗新的树。
	 *若入参为空，或与当前根节点相同，则不做处理。
	 *@param newRootNode Node
	 */
	void clipTree(Node newRootNode) {
		if (newRootNode == null) {
			return;
		}
		// rootNode must already be set by init; if the ids match, nothing changes.
		if (rootNode.getId().equals(newRootNode.getId())) {
			return;
		}
		Map childrenNodeContainer = new HashMap();
		getAllChildrenNodes(childrenNodeContainer, newRootNode);
		// This must run before the map is replaced, because clipBranchLeafNodes walks the current
		// mapAllNodes to find the nodes to detach.
		clipBranchLeafNodes(childrenNodeContainer);
		mapAllNodes = childrenNodeContainer;
		rootNode = newRootNode;
		rootNode.setParent(null);
	}

	/**
	 * 以指定的“List”集合中的节点ID为叶子节点，裁剪当前树。
	 * 然后上溯节点的父节点，一直到树的根节点为止，重新构造新的树。
	 *  <p/>
	 * 若集合为空，则原样返回。
	 * @param lstLeafNodeIds List
	 * @param isIncludeChildren boolean  是否处理各节点可能存在的所有的
	 * <br>子节点。true为处理，否则不处理。
	 */
	void clipTree(List lstLeafNodeIds, boolean isIncludeChildren) {
		if (lstLeafNodeIds == null || lstLeafNodeIds.isEmpty()) {
			return;
		}
		// The list becomes a map keyed by id so the Map overload can be reused; duplicate ids
		// collapse into one entry.
		Map mapLeafNodeIds = new HashMap(lstLeafNodeIds.size());
		Iterator it = lstLeafNodeIds.iterator();
		Object obj;
		while (it.hasNext()) {
			obj = it.next();
			mapLeafNodeIds.put(obj,obj);
		}
		clipTree(mapLeafNodeIds,isIncludeChildren);
	}

	/**
	 * 以指定的“Map”集合中的节点ID为叶子节点，裁剪当前树。
	 * 然后上溯节点的父节点，一直到树的根节点为止，重新构造新的树。
	 *  <p/>
	 * 不在当前树中的节点ID将被忽略。
	 * @param mapLeafNodeIds Map
	 * @param isIncludeChildren  boolean  是否处理各节点可能存在的所有的
	 * <br>子节点。true为处理，否则不处理。
	 */
	void clipTree(Map mapLeafNodeIds, boolean isIncludeChildren) {
		Map parentNodeContainer = new HashMap();
		Iterator it;
		// For tree R→A→{B,C} with leaf ids [A]: true keeps R, A, B and C, while false keeps only R
		// and A and detaches B and C from A.
		if (isIncludeChildren) {
			//递归处理分支树
			it = mapLeafNodeIds.keySet().iterator();
			while (it.hasNext()) {
				// Keys must be Strings, or the cast throws ClassCastException.
				String nodeId = (String) it.next();
				Node n = (Node) mapAllNodes.get(nodeId);
				if (n == null){
					continue;
				}
				getAllParentNodes(parentNodeContainer,n);
				if (!n.getChildren().isEmpty()) {
					getAllChildrenNodes(parentNodeContainer,n);
				}
			}
		} else {
			it = mapLeafNodeIds.keySet().iterator();
			while (it.hasNext()) {
				String nodeId = (String) it.next();
				Node n = (Node) mapAllNodes.get(nodeId);
				if (n == null) {
					continue;
				}
				getAllParentNodes(parentNodeContainer,n);
			}
		}

		// Nodes are detached before the map is swapped, for the same reason as in the clipTree
		// overload that takes a new root.
		clipBranchLeafNodes(parentNodeContainer);
		// rootNode is left as is, so getAllNodes() still starts from the old root and now reaches
		// only the kept nodes.
		mapAllNodes = parentNodeContainer;
	}

	/**
	 * 由指定节点不停的检索其子节点（及子节点的子节点），将其存入容器中。<br>
	 * 方法递归的查找子树。
	 * @param childrenNodeContainer Map
	 * @param node Node
	 */
	private void getAllChildrenNodes(Map childrenNodeContainer, Node node) {

		//先存放当前节点
		childrenNodeContainer.put(node.getId(), node);

		List children = node.getChildren();

		//若该节点不存在子节点，则无须下述操作
		if (children.isEmpty()) {
			return;
		}
		//处理其所有的子节点
		Node n;
		Iterator it = children.iterator();
		while (it.hasNext()) {
			n = (Node) it.next();
			getAllChildrenNodes(childrenNodeContainer,n);
		}
	}

	/**
	 * 由指定的叶子节点上溯查找其所有的父节点，直到根节点为止，将其存入容器中。<br>
	 * 方法递归的查询父节点。
	 * @param parentNodeContainer Map
	 * @param node Node
	 */
	private void getAllParentNodes(Map parentNodeContainer, Node node) {
		//得到当前节点的父节点
		if (node.getParent() != null) {
			//若父节点与当前节点为同一个节点，则递归将陷入死循环
			if (node.getId().equals(node.getParentId())) {
				return;
			}
			// The recursion follows parent references rather than the map, climbs to the top first
			// and then stores each node on the way back down.
			getAllParentNodes(parentNodeContainer,node.getParent());
		}
		//处理自身
		parentNodeContainer.put(node.getId(), node);
	}

	/**
	 * 裁剪掉叶子节点是多余节点的分支。
	 * @param savedMapNodes Map
	 */
	private void clipBranchLeafNodes(Map savedMapNodes) {
		Node n,pn;
		Iterator it = mapAllNodes.keySet().iterator();
		String nodeId;
		while (it.hasNext()) {
			nodeId = (String) it.next();
			n = (Node) mapAllNodes.get(nodeId);
			// Nodes outside the kept set are cut from their parents' child lists, so walks from
			// the root no longer reach them.
			if (!savedMapNodes.containsKey(nodeId)) {
				//裁剪掉叶子节点是多余节点的分支
				pn = n.getParent();
				if (pn != null) {
					pn.removeChild(n);
				}
			}
		}
	}

	private void removeSelfAndSubNode(Node node) {
		// The node and its whole subtree are collected through the child links, then each non-null
		// id is dropped from the map.
		List lstSelfAndSubNodes = getAllNodes(node);
		Node tmpNode;
		Iterator it = lstSelfAndSubNodes.iterator();
		while (it.hasNext()) {
			tmpNode = (Node) it.next();
			if (tmpNode.getId() != null) {
				mapAllNodes.remove(tmpNode.getId());
			}
		}
	}
}
