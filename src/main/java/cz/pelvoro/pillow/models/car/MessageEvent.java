/*
 * Declares an empty class with no fields or methods, so its instances carry no data beyond their
 * type.
 */
package cz.pelvoro.pillow.models.car;

public class MessageEvent {
}
