/*
 * Holds a grid of samples indexed by series then sample, plus one label array for samples and one
 * for series, all kept sized to the two counts. Every count change goes through resize, which
 * rebuilds all three arrays and carries over the entries whose indices still fit. Sample access
 * and sample-label access reject out-of-range indices with IllegalArgumentException, while
 * series-label access returns null or does nothing.
 */
package chart;

import java.io.Serializable;

/**
 * The data that the bar, line and pie chart of one applet share: the series and sample counts,
 * the samples themselves and the sample and series labels.
 */
public class ChartData implements Serializable {
  private int seriesCount;
  private int sampleCount;
  private ChartSample[][] samples;
  private String[] sampleLabels;
  private String[] seriesLabels;

  /**
   * One series without samples.
   */
  public ChartData() {
    // Empty arrays come first because resize reads the old arrays' lengths before replacing them.
    this.samples = new ChartSample[0][0];
    this.sampleLabels = new String[0];
    this.seriesLabels = new String[0];
    resize(1, 0);
  }

  /**
   * Keeps the samples and labels that still fit; new samples have no value.
   */
  private void resize(int newSeriesCount, int newSampleCount) {
    ChartSample[][] newSamples = new ChartSample[newSeriesCount][newSampleCount];
    for (int i = 0; i < newSeriesCount; i++) {
      for (int j = 0; j < newSampleCount; j++) {
        // Old entries survive where both indices fit: growing from 1x2 to 2x3 keeps [0][0] and
        // [0][1] and creates [0][2] and row 1.
        if (i < samples.length && j < samples[i].length) {
          newSamples[i][j] = samples[i][j];
        } else {
          // A new sample is told its sample index and series so it knows its own place in the
          // grid.
          newSamples[i][j] = new ChartSample(j);
          newSamples[i][j].setSeries(i);
        }
      }
    }
    String[] newSampleLabels = new String[newSampleCount];
    // Labels are copied up to the smaller length, so new label slots start as null.
    System.arraycopy(sampleLabels, 0, newSampleLabels, 0, 
                     Math.min(sampleLabels.length, newSampleCount));
    String[] newSeriesLabels = new String[newSeriesCount];
    System.arraycopy(seriesLabels, 0, newSeriesLabels, 0, 
                     Math.min(seriesLabels.length, newSeriesCount));
    samples = newSamples;
    sampleLabels = newSampleLabels;
    seriesLabels = newSeriesLabels;
    seriesCount = newSeriesCount;
    sampleCount = newSampleCount;
  }

  public int getSeriesCount() {
    return seriesCount;
  }

  /**
   * There is always at least one series.
   */
  public void setSeriesCount(int count) {
    // Counts below 1 become 1.
    resize(Math.max(1, count), sampleCount);
  }

  public int getSampleCount() {
    return sampleCount;
  }

  public void setSampleCount(int count) {
    // Negative counts become 0, leaving every series row empty.
    resize(seriesCount, Math.max(0, count));
  }

  /**
   * An index out of range throws IllegalArgumentException.
   */
  public ChartSample getSample(int series, int index) {
    checkIndex(series, index);
    return samples[series][index];
  }

  public ChartSample[] getSamples(int series) {
    if (series < 0 || series >= seriesCount) {
      throw new IllegalArgumentException("Invalid series: "+series);
    }
    return samples[series];
  }

  public void setSampleValue(int series, int index, double value) {
    getSample(series, index).setValue(value);
  }

  public String getSampleLabel(int index) {
    if (index < 0 || index >= sampleCount) {
      throw new IllegalArgumentException("Invalid sample index: "+index);
    }
    return sampleLabels[index];
  }

  public void setSampleLabel(int index, String label) {
    if (index < 0 || index >= sampleCount) {
      throw new IllegalArgumentException("Invalid sample index: "+index);
    }
    sampleLabels[index] = label;
    for (int i = 0; i < seriesCount; i++) {
      // The label is also pushed into that sample of every series, so each sample carries its own
      // label.
      samples[i][index].setLabel(label);
    }
  }

  public String getSeriesLabel(int series) {
    if (series < 0 || series >= seriesCount) {
      // Unlike the sample accessors, a bad series index gives null instead of an exception.
      return null;
    }
    return seriesLabels[series];
  }

  public void setSeriesLabel(int series, String label) {
    // An out-of-range series is ignored silently.
    if (series >= 0 && series < seriesCount) {
      seriesLabels[series] = label;
    }
  }

  private void checkIndex(int series, int index) {
    if (series < 0 || series >= seriesCount) {
      throw new IllegalArgumentException("Invalid series: "+series);
    }
    if (index < 0 || index >= sampleCount) {
      throw new IllegalArgumentException("Invalid sample index: "+index);
    }
  }
}
