package flipboard.model;

/**
 * Counts the server keeps about the user.
 */
public class UserStatistics {

    public int magazineCount;
    public int followerCount;
    public int followingCount;
    public int flipCount;
    public int likeCount;
}
