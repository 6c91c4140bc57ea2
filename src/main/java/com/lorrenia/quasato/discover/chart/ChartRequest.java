package com.lorrenia.quasato.discover.chart;

/** What a chart list asks the server for: the chart, its name, and the country and period filters. */
public class ChartRequest {
    private final String type;
    private final String name;
    private String country;
    private final String period;

    public ChartRequest(String type, String name, String country, String period) {
        this.type = type;
        this.name = name;
        this.country = country;
        this.period = period;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPeriod() {
        return period;
    }
}
