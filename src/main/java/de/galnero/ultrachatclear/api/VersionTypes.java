/*
 * Constants for Minecraft versions 1.8 through 1.16, plus an error value.
 */
package de.galnero.ultrachatclear.api;

public enum VersionTypes {
    v_1_8, v_1_9, v_1_10, v_1_11, v_1_12, v_1_13, v_1_14, v_1_15, v_1_16, v_error
}
