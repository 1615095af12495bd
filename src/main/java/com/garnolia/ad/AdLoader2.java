package com.garnolia.ad;

/**
 * Loader slot of an AdBase; nothing sets it yet.
 */
public class AdLoader2 {
}
