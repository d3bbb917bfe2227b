package com.cybezo.model.item;

public class ItemPreviewType$ContainerConvert {
  // Untyped overloads for callers holding the converter without its generic types.
  public Object convertToProperty(Object value) {
    return convertToProperty((PreviewType.Container) value);
  }

  /**
   * Null maps to null; otherwise the stored text is "web" or "native".
   */
  public String convertToProperty(PreviewType.Container value) {
    return value == null ? null : value.value();
  }

  /**
   * Any text other than exactly "web", null included, decodes to _native.
   */
  public PreviewType.Container convertToValue(String value) {
    return PreviewType.Container.create(value);
  }

  public Object convertToValue(Object value) {
    return convertToValue((String) value);
  }
}
