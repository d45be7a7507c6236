/*
 * Declares an empty type with no fields or methods.
 */
package im.vtt.gamerz.Model;

public class ShareContacts {
}
