package com.bytedance;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * STAND-IN for the obfuscator's marker annotation: it marks a class for protection and does
 * nothing at run time.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface JProtect {
}
