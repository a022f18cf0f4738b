package com.fenratro.servicerainbow;

interface IVpnService {
    boolean isRunning();
}
