<?xml version="1.0" encoding="UTF-8"?>
<!-- Result form (2) of the process h4_getd (204_web_process_sign.sql), view mode: the answer of its get_data event. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html"/>
	<xsl:template match="/">
		<div class="processResult"><xsl:value-of select="//message"/></div>
	</xsl:template>
</xsl:stylesheet>
