/*
 * Carries the settings for face detector initialisation, built with fluent setters from create().
 * FaceDetector.init reads binaryPath, pathType and fdType. devPath and seetaModelPath have no
 * getters here and show up only in toString. The MNN flag defaults to false and is read through
 * its own getter.
 */
package com.lorrenia.stvideosdk.core.face;

public class FDEngineParam{
    private String binaryPath;
    @Deprecated
    private String devPath;
    @Deprecated
    private String seetaModelPath;

    private int pathType;
    @Deprecated
    private int fdType;

    /**
     * This stays false unless the setter is called.
     */
    private boolean useMNNForFDImageProcess = false;

    public static FDEngineParam create(){
        return new FDEngineParam();
    }

    public FDEngineParam setBinaryPath(String binaryPath) {
        this.binaryPath = binaryPath;
        return this;
    }

    @Deprecated
    public FDEngineParam setDevPath(String devPath) {
        this.devPath = devPath;
        return this;
    }

    @Deprecated
    public FDEngineParam setSeetaModelPath(String seetaModelPath) {
        this.seetaModelPath = seetaModelPath;
        return this;
    }

    public FDEngineParam setPathType(int pathType) {
        this.pathType = pathType;
        return this;
    }

    @Deprecated
    public FDEngineParam setFdType(int fdType) {
        this.fdType = fdType;
        return this;
    }

    public String getBinaryPath() {
        return binaryPath;
    }

    public int getPathType() {
        return pathType;
    }

    /**
     * This is still read by FaceDetector.init and passed to setEngineType, even though its setter
     * is deprecated.
     */
    public int getFdType() {
        return fdType;
    }

    public boolean isUseMNNForFDImageProcess() {
        return useMNNForFDImageProcess;
    }

    public FDEngineParam setUseMNNForFDImageProcess(boolean useMNNForFDImageProcess) {
        this.useMNNForFDImageProcess = useMNNForFDImageProcess;
        return this;
    }

    @Override
    public String toString() {
        // Each field is printed on its own line, and null strings appear as 'null' inside the
        // quotes.
        return "FDEngineParam{" +
                "\nbinaryPath = '" + binaryPath + '\'' +
                ", \ndevPath = '" + devPath + '\'' +
                ", \nseetaModelPath = '" + seetaModelPath + '\'' +
                ", \npathType = " + pathType +
                ", \nfdType = " + fdType +
                ", \nisUseMNNForFDImageProcess = " + useMNNForFDImageProcess +
                "\n}";
    }
}
