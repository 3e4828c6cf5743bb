package com.eltelor.furby;

public class Video extends MasterActivity {
}
