/*
 * Checks that starting the test web app loads per-tenant menu, department and dictionary trees
 * into the MemoryTree singleton, and that Tree's clip and remove calls reshape a menu tree. The
 * load test reads the shared trees under tenant key "horizon". The clip test works only on copies
 * from copyOfMenuTree.
 */
package com.evtetec.util.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Test;

import com.evtetec.TestWebApp;
import com.evtetec.util.tree.memory.MemoryTree;

public class MemoryTreeLoadTest {

    @Test
    public void startUpLoadsTheTenantTreesIntoTheServletContext() throws Exception {
        // The page must render three concatenated "true" values before the singleton is inspected.
        assertEquals("truetruetrue", TestWebApp.get("/tree/memoryTrees.jsp").text().trim());
        MemoryTree mt = MemoryTree.getInstance();

        // The maps hold plain objects keyed by tenant, hence the cast; the root carries the fixed
        // Tree.ROOT_NODE_ID.
        Tree menu = (Tree) mt.getMenuMapTree().get("horizon");
        assertEquals(Tree.ROOT_NODE_ID, menu.getRootNode().getId());
        Node user = menu.getNode("hz_menu_sys_user");
        assertEquals("用户管理", user.getNodeName());
        assertSame(menu.getNode("hz_menu_sys"), user.getParent());
        // Parent links run from user to hz_menu_sys to the root, and lookups return those same
        // node instances.
        assertSame(menu.getRootNode(), user.getParent().getParent());
        assertTrue(menu.getRootNode().getChildren().contains(menu.getNode("hz_menu_archive")));
        assertNull(menu.getNode("no_such_node"));

        Tree dept = (Tree) mt.getDeptMapTree().get("horizon");
        assertEquals("开发组", ((Node) dept.getNode("hz_dept_tech").getChildren().get(0)).getNodeName());
        Tree dict = (Tree) mt.getDictMapTree().get("horizon");
        assertTrue(dict.getAllNodes().containsAll(dict.getNode("hz_dict_sex").getChildren()));
        assertEquals(2, dict.getNode("hz_dict_sex").getChildren().size());
    }

    @Test
    public void clipAndRemoveKeepOnlyTheWantedBranches() throws Exception {
        Tree menu = copyOfMenuTree();
        // Clipping to a node makes it the new root with no parent and drops everything outside its
        // subtree.
        menu.clipTree(menu.getNode("hz_menu_sys"));
        assertEquals("hz_menu_sys", menu.getRootNode().getId());
        assertNull(menu.getRootNode().getParent());
        assertNull(menu.getNode("hz_menu_archive"));
        assertTrue(menu.getAllNodes().contains(menu.getNode("hz_menu_sys_dept")));

        menu = copyOfMenuTree();
        // With a list of ids and false, only the listed node and its ancestors remain: root,
        // hz_menu_sys and hz_menu_sys_user, which makes 3.
        menu.clipTree(Arrays.asList("hz_menu_sys_user"), false);
        assertEquals(3, menu.getAllNodes().size());
        assertEquals(Arrays.asList(menu.getNode("hz_menu_sys_user")), menu.getNode("hz_menu_sys").getChildren());

        menu = copyOfMenuTree();
        menu.removeNode("hz_menu_sys");
        assertNull(menu.getNode("hz_menu_sys_user"));
        assertTrue(menu.getRootNode().getChildren().contains(menu.getNode("hz_menu_archive")));
        // The root's sub count covers every node but the root itself, and still matches after a
        // whole branch is removed.
        assertEquals(menu.getAllNodes().size() - 1, menu.getRootNode().getSubCount());
    }

    // the loaded tree is shared: clip a serialized copy of it
    private static Tree copyOfMenuTree() throws Exception {
        // JUnit fixes no test order, so the app is started here too, and the tree is loaded even
        // when this test runs first.
        TestWebApp.start();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(buf)) {
            // Writing and reading back gives a separate node graph, so clipping it leaves the
            // shared tree unchanged.
            out.writeObject(MemoryTree.getInstance().getMenuMapTree().get("horizon"));
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buf.toByteArray()))) {
            return (Tree) in.readObject();
        }
    }
}
