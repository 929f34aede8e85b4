package de.telvaro.smartwatch.app.ui.layers;

import co.caldevo.library.ui.views.layers.TextLayer;

/**
 * The temperature's text in the weather field.
 */
public class TemperatureTextLayer extends TextLayer {
}
