/*
 * Jackson tags subclasses with an "@class" property holding a minimal class name.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use=JsonTypeInfo.Id.MINIMAL_CLASS, include=JsonTypeInfo.As.PROPERTY, property="@class")
public abstract class TypedPayload {}
