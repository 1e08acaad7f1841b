/*
 * On plugin initialization, builds a DocumentBuilder from a new DocumentBuilderFactory and
 * discards it; any exception is logged as a warning, not rethrown.
 */
package unnamed;

import javax.xml.parsers.DocumentBuilderFactory;

public class XmlFactoryInitializer extends PluginBase {
  @Override
  public void initialize(ClassLoader classLoader) {
    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    try {
      documentBuilderFactory.newDocumentBuilder();
    }
    catch (Exception e) {
      logger.warn(e);
    }
  }
}
