/*
 * Empty class declaring no fields or methods.
 */
package unnamed;

class Marker {}
