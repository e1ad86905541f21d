package Seating;

/**
 * One Calendar event, with every field set once in the constructor.
 */
public class Show
{
    private final String showID;
    private final String name;
    private final String type;
    private final String performanceSpace;
    private final String date;
    private final String time;

    public Show(String showID, String name, String type, String performanceSpace, String date, String time)
    {
        this.showID = showID;
        this.name = name;
        this.type = type;
        this.performanceSpace = performanceSpace;
        this.date = date;
        this.time = time;
    }

    public String getShowID()
    {
        return showID;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public String getPerformanceSpace()
    {
        return performanceSpace;
    }

    public String getDate()
    {
        return date;
    }

    public String getTime()
    {
        return time;
    }

    /**
     * Matches the chosen column ("EventID", "Venue", "Type", "Date" or "Time") against the text,
     * ignoring case. Any other column matches nothing.
     */
    public boolean matchesFilter(String column, String filterText)
    {
        String value;
        switch (column)
        {
            case "EventID": value = showID; break;
            case "Venue": value = performanceSpace; break;
            case "Type": value = type; break;
            case "Date": value = date; break;
            case "Time": value = time; break;
            default: return false;
        }
        return value != null && value.toLowerCase().contains(filterText.toLowerCase());
    }
}
