/*
 * Immutable holder of three values, each with its own type.
 */
package ellalin.xenaddons.features.impl.dungeons.secretroutes.multistorage;

public record Triple<A, B, C>(A first, B second, C third) {
}
