/*
 * Immutable value holding the parts of one SOAP operation's request. build creates a Builder, lets
 * the given procedure fill it in, then copies its fields into final fields. Later changes to the
 * builder therefore do not reach the built object, and any field the procedure leaves unset stays
 * null.
 */
package io.toro.coder.gloop.apidesign.ui.soap.httpclient.impl;

import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;

/**
 * What the request of one SOAP operation is made of: the operation's name, its service's comments and
 * the XML of its input. Built once through {@link #build(Procedure1)}.
 */
public class OperationMetadata {
  private final String name;

  private final String description;

  private final String body;

  private OperationMetadata(final Builder builder) {
    this.name = builder.name;
    this.description = builder.description;
    this.body = builder.body;
  }

  /**
   * The procedure runs before the constructor copies the builder, so every setter call must happen
   * inside it.
   */
  public static OperationMetadata build(final Procedure1<Builder> init) {
    final Builder builder = new Builder();
    init.apply(builder);
    return new OperationMetadata(builder);
  }

  public String getName() {
    return this.name;
  }

  public String getDescription() {
    return this.description;
  }

  public String getBody() {
    return this.body;
  }

  public static class Builder {
    private String name;

    private String description;

    private String body;

    public void setName(final String name) {
      this.name = name;
    }

    public void setDescription(final String description) {
      this.description = description;
    }

    public void setBody(final String body) {
      this.body = body;
    }
  }
}
