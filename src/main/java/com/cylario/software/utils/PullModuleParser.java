/*
 * Reads and writes the module XML with Android's pull parser and serializer. parse builds a
 * ModuleInfo from the attributes of each module element in the full list. serialize writes only
 * the titles into a menu document, which parseModuleList reads back as strings in the same order.
 * Elements are matched by name anywhere in the document, not only under the expected root.
 */
package com.cylario.software.utils;

import android.util.Xml;

import com.cylario.software.entity.ModuleInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * ModuleList.xml: <modules><module class="分类" title="标题" icon="drawable名"/>...</modules>
 * 模块菜单: <menu><module>标题</module>...</menu>
 */
public class PullModuleParser {

	// 解析全部模块
	public List<ModuleInfo> parse(InputStream is) throws Exception {
		List<ModuleInfo> modules = new ArrayList<ModuleInfo>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		// Walks every event up to the end of the document. A missing attribute comes back as null
		// in the ModuleInfo.
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG && parser.getName().equals("module")) {
				ModuleInfo mi = new ModuleInfo();
				mi.setModuleClass(parser.getAttributeValue(null, "class"));
				mi.setModuleTitle(parser.getAttributeValue(null, "title"));
				mi.setModuleIcon(parser.getAttributeValue(null, "icon"));
				modules.add(mi);
			}
		}
		return modules;
	}

	// 解析菜单中的模块标题，按文件中的顺序
	public List<String> parseModuleList(InputStream is) throws Exception {
		List<String> titles = new ArrayList<String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG && parser.getName().equals("module")) {
				// nextText returns the element's text, or an empty string for an empty element,
				// and moves to its end tag. It throws if the element contains child elements.
				titles.add(parser.nextText());
			}
		}
		return titles;
	}

	// 生成parseModuleList可读回的菜单
	public String serialize(List<ModuleInfo> modules) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		// Declares standalone as yes. The output is a String, so utf-8 only appears in the
		// declaration.
		serializer.startDocument("utf-8", true);
		serializer.startTag(null, "menu");
		for (ModuleInfo mi : modules) {
			serializer.startTag(null, "module");
			// Characters such as < and & in a title are escaped here, so they come back intact
			// through parseModuleList.
			serializer.text(mi.getModuleTitle());
			serializer.endTag(null, "module");
		}
		serializer.endTag(null, "menu");
		serializer.endDocument();
		return writer.toString();
	}
}
