/*
 * Stand-in for the Umeng social SDK's request type (com.umeng.socialize.controller.RequestType),
 * which no registry serves. Only the constant the app uses.
 */
package com.umeng.socialize.controller;

public enum RequestType {
    SOCIAL
}
