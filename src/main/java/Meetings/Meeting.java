/*
 * Holds one meeting's identifier, title, client, location, date and time as strings fixed at
 * construction, with getters and a case-insensitive text filter over a column chosen by name.
 */
package Meetings;

public class Meeting
{
    private final String ID;
    private final String title;
    private final String client;
    private final String location;
    private final String date;
    private final String time;

    /**
     * Values are stored exactly as given. Date and time stay plain strings, so no format is
     * checked here.
     */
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
     * Matches the chosen column (MeetingID, Title, Client, Location, Date or Time) against the
     * text, ignoring case. Any other column matches nothing.
     */
    public boolean matchesFilter(String column, String filterText)
    {
        String value;
        switch (column)
        {
            case "MeetingID": value = ID; break;
            case "Title": value = title; break;
            case "Client": value = client; break;
            case "Location": value = location; break;
            case "Date": value = date; break;
            case "Time": value = time; break;
            default: return false;
        }
        // Matching is by substring after both sides are lowercased, so the filter "room 1" matches
        // the location "Room 12".
        return value.toLowerCase().contains(filterText.toLowerCase());
    }


}
