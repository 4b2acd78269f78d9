package kd.tmc.fbp.common.util;

/** The kind of expression a field tree is built for. */
public enum ExpressionType {
    Condition
}
