/*
 * Binds the mbook.onlySpectrum property from Spring configuration into a bean. Because the field
 * is a Boolean, it stays null when the property is not set.
 */
package com.galmevik.ws.mnova.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix="mbook")
public class MbookSetting {
    private Boolean onlySpectrum;

    public Boolean getOnlySpectrum() {
        return onlySpectrum;
    }

    public void setOnlySpectrum(Boolean onlySpectrum) {
        this.onlySpectrum = onlySpectrum;
    }
}
