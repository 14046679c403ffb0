/**
 * marker shared by the game's classes
 */
public interface Updatable
{
}
