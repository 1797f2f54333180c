/*
 * Holds a request's form fields in a LinkedHashMap; a key that is put again keeps its first
 * position.
 */
package network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The form fields of one request, sent in insertion order.
 */
public final class RequestParams {
    public final Map<String, String> values = new LinkedHashMap<>();
}
