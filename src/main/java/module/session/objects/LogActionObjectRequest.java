/*
 * Adds no members; it gives this action's response its own RestObjectRequest type.
 */
package module.session.objects;

public class LogActionObjectRequest extends RestObjectRequest {
}
