/*
 * Stand-in for the Umeng social SDK's multi-platform status (com.umeng.socialize.bean.MultiStatus),
 * which no registry serves. The app names it only as a listener parameter type.
 */
package com.umeng.socialize.bean;

public class MultiStatus {
}
