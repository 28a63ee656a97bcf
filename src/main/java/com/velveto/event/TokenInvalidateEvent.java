package com.velveto.event;

/**
 * token失效
 */
public class TokenInvalidateEvent {
}
