package com.xk72.charles.config;

public class RecordingConfiguration {
}
