package com.wushuangtech.wstechapi.model;

/** Stand-in for the TTT RTC SDK's publishing settings. */
public class PublisherConfiguration {
    private String country;

    public void setCountry(String country) {
        this.country = country;
    }
}
