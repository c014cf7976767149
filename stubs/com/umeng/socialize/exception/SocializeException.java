/*
 * Stand-in for the Umeng social SDK's error (com.umeng.socialize.exception.SocializeException),
 * which no registry serves. The app names it only as a listener parameter type.
 */
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
