package com.meldevo.oblafen.cab;

// NABObserver is declared as a nested class of CabServiceImpl.
