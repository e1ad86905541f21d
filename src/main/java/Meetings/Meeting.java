package Meetings;

/**
 * Immutable meeting record, with every field set once in the constructor.
 */
public class Meeting
{
    private final String ID;
    private final String title;
    private final String client;
    private final String location;
    private final String date;
    private final String time;

    public Meeting(String ID, String title, String client, String location, String date, String time)
    {
        this.ID = ID;
        this.title = title;
        this.client = client;
        this.location = location;
        this.date = date;
        this.time = time;
    }

    public String returnID()
    {
        return ID;
    }

    public String returnTitle()
    {
        return title;
    }

    public String returnClient()
    {
        return client;
    }

    public String returnLocation()
    {
        return location;
    }

    public String returnDate()
    {
        return date;
    }

    public String returnTime()
    {
        return time;
    }

    /**
     * Only the ID is matched. It is lower-cased, filterText is used exactly as passed, and column
     * has no effect.
     */
    public boolean matchesFilter(String column, String filterText)
    {
        return returnID().toLowerCase().contains(filterText);
    }


}
