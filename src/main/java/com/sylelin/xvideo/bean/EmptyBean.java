/*
 * Declares a class with no fields or methods, so an instance carries no data.
 */
package com.sylelin.xvideo.bean;

public class EmptyBean {
}
