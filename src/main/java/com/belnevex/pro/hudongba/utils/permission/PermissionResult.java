/*
 * Immutable pair of a permission name and whether it was granted, produced by PermissionRequest.
 */
package com.belnevex.pro.hudongba.utils.permission;

/**
 * 单个权限的申请结果
 */
public class PermissionResult {
    public final String name;
    public final boolean granted;

    public PermissionResult(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
