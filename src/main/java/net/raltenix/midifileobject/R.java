package net.raltenix.midifileobject;

public final class R
{
}
