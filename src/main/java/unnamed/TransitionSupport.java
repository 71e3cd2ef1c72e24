package unnamed;

/**
 * Marker that TransitionHelper creates where overridePendingTransition exists; it has no members.
 */
final class TransitionSupport
{
}
