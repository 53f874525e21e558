/*
 * Round-trips simple beans through the XML converters: an array becomes XML under a registered
 * element alias, that XML is read back into a typed array, and a one-element document becomes one
 * bean.
 */
package com.evtetec.util.xml.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class XmlBeanTest {

    public static class Item {
        String name;
        int count;

        Item(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    @Test
    public void beansTurnIntoXmlAndBack() {
        BeanToXml toXml = new DefaultBeanToXml(new Object[] {new Item("甲", 1), new Item("乙", 2)});
        // Maps the element name item to Item; the reader below needs the same alias.
        toXml.setAlias("item", Item.class);
        String xml = toXml.toXml();
        assertTrue(xml, xml.contains("<item>") && xml.contains("<name>乙</name>"));

        XmlToBean toBean = new DefaultXmlToBean(xml);
        toBean.setAlias("item", Item.class);
        // The empty Item array sets the result's element type; bean order follows the XML.
        Item[] items = (Item[]) toBean.toBeanArray(new Item[0]);
        assertEquals(2, items.length);
        assertEquals("甲", items[0].name);
        assertEquals(2, items[1].count);

        // a root element that is not a list still gives its one bean
        XmlToBean single = new DefaultXmlToBean(new ByteArrayInputStream(
                "<item><name>丙</name><count>3</count></item>".getBytes(StandardCharsets.UTF_8)));
        single.setAlias("item", Item.class);
        assertEquals("丙", ((Item) single.toBean()).name);
    }
}
